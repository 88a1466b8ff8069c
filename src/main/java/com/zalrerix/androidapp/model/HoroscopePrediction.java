/*
 * A plain holder for a horoscope sign and its text.
 */
package com.zalrerix.androidapp.model;

public class HoroscopePrediction {

    private String horoscopeSign;
    private String horoscopeText;

    public String getHoroscopeSign() {
        return horoscopeSign;
    }

    public void setHoroscopeSign(String horoscopeSign) {
        this.horoscopeSign = horoscopeSign;
    }

    public String getHoroscopeText() {
        return horoscopeText;
    }

    public void setHoroscopeText(String horoscopeText) {
        this.horoscopeText = horoscopeText;
    }

    /**
     * Builds a new object holding the same two string references. Strings are immutable, so
     * changing the copy's fields later does not affect the original.
     */
    public HoroscopePrediction copy(){
        HoroscopePrediction horoscopePredictionCopy = new HoroscopePrediction();
        horoscopePredictionCopy.setHoroscopeSign(this.horoscopeSign);
        horoscopePredictionCopy.setHoroscopeText(this.horoscopeText);

        return horoscopePredictionCopy;

    }
}
