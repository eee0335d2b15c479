/*
 * Serializable container for two lists of ExploreNormalCityEntity. Either list is null until set
 * and is stored and returned by reference; nothing here ensures that hot cities also appear in the
 * full list.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

public class ExploreCity implements Serializable {
	
	private static final long serialVersionUID = 8513164163636309563L;
	
	private List<ExploreNormalCityEntity> hotCities;
	private List<ExploreNormalCityEntity> cities;
	
	public List<ExploreNormalCityEntity> getHotCities() {
		return hotCities;
	}
	public void setHotCities(List<ExploreNormalCityEntity> hotCities) {
		this.hotCities = hotCities;
	}
	public List<ExploreNormalCityEntity> getCities() {
		return cities;
	}
	public void setCities(List<ExploreNormalCityEntity> cities) {
		this.cities = cities;
	}
}
