/*
 * Exposes the list of items a handler has collected after parsing.
 */
package com.zalrerix.androidapp.horoscope.xmlparse;

import java.util.List;

public interface HandlerInterface<T> {

	List<T> getMessages();
}
