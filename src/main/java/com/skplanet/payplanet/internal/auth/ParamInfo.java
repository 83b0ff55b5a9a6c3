package com.skplanet.payplanet.internal.auth;

import java.util.Map;

import org.json.JSONObject;

/**
 * IAP Client 단말 정보를 담고 있는 객체의 IF
 */
public interface ParamInfo
{
	/**
	 * 단말 정보를 map 자료구조를 통해 반환한다
	 * @return Map<String,String>
	 */
	public Map<String,String> getMap();

	/**
	 * 단말 정보를 Key-value Pair String으로 반환한다
	 * @return String
	 */
	public String toKvpString();

	/**
	 * 단말 정보를 JSONObject로 반환한다
	 */
	public JSONObject toJsonObject();

	/**
	 * 단말 정보를 수집한다
	 * @return SIM이 없으면 false
	 */
	public boolean getDeviceInfo();
}
