/*
 * Holds one city's forecast as text fields, filled by MeteoHandler from XML element text. Nothing
 * is parsed into numbers. Each field starts as an empty string.
 */
package com.zalrerix.androidapp.model;

public class WeatherForecast {

	/**
	 * Fields the XML never supplies read back as "" rather than null. The setters still accept
	 * null, as setCityName can get from a missing attribute.
	 */
	private String cityName = "",
			pictcherMat = "",
			pictcherApm = "",
			cloudnessMat = "",
			cloudnessApm = "",
			tempMat = "",
			tempApm = "",
			windMat = "",
			windApm = "",
			latitude = "",
			longtitude = "";

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPictcherMat() {
		return pictcherMat;
	}

	public void setPictcherMat(String pictcherMat) {
		this.pictcherMat = pictcherMat;
	}

	public String getPictcherApm() {
		return pictcherApm;
	}

	public void setPictcherApm(String pictcherApm) {
		this.pictcherApm = pictcherApm;
	}

	public String getCloudnessMat() {
		return cloudnessMat;
	}

	public void setCloudnessMat(String cloudnessMat) {
		this.cloudnessMat = cloudnessMat;
	}

	public String getCloudnessApm() {
		return cloudnessApm;
	}

	public void setCloudnessApm(String cloudnessApm) {
		this.cloudnessApm = cloudnessApm;
	}

	public String getTempMat() {
		return tempMat;
	}

	public void setTempMat(String tempMat) {
		this.tempMat = tempMat;
	}

	public String getTempApm() {
		return tempApm;
	}

	public void setTempApm(String tempApm) {
		this.tempApm = tempApm;
	}

	public String getWindMat() {
		return windMat;
	}

	public void setWindMat(String windMat) {
		this.windMat = windMat;
	}

	public String getWindApm() {
		return windApm;
	}

	public void setWindApm(String windApm) {
		this.windApm = windApm;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}
}
