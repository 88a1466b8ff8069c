package com.dranelor.base.http;

/**
 * Outcome of JSONRequest.start().
 */
public enum RequestState {
	/* The server answered with a 2xx status and a JSON object */
	FINISHED_NORMALY,
	/* No usable answer: network error, non-2xx status or a body that is not a JSON object */
	FINISHED_BY_ERROR
}
