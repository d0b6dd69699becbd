package com.jalribex.teethcare.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * A String map whose toString gives a key-sorted query-like string.
 */
public class StringableHashMap extends HashMap<String, String>{
	private static final int BIG=1;
	private static final int LESS=-1;
	private static final int EQUAL=0;
	/**
	 * Arrange this HashMap into a sorted String.
	 * FROM SMALL TO BIG
	 * @return
	 */
	@Override
	public String toString(){
		// Returns "k=v" pairs joined by "&" in case-insensitive ascending key order, e.g. {b=2,
		// A=1} gives "A=1&b=2". A null value prints as "null", and values are not encoded.
		ArrayList<String>keys=new ArrayList<String>();
		StringBuffer key_value=new StringBuffer();
		Set<String> key_set=super.keySet();
		Iterator<String> key_iterator=key_set.iterator();
		//Put keys into List.
		//HashSet is not one-by-one keys.
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		while(key_iterator.hasNext()){
			String temp_key=key_iterator.next();
			keys.add(temp_key);
		}
		
		//Sort the Key Array.
		for(int i=0; i<keys.size();i++){
			String temp=null;
			for(int j=0; j<keys.size(); j++){
				String current_key=keys.get(j);
				if(temp==null){
					if(mHashMap.containsKey(current_key)==false){
						temp=current_key;
					}
				}else{
					if(mHashMap.containsKey(current_key)==false && compare(current_key, temp)==LESS){
						temp=current_key;
					}
				}
			}
			mHashMap.put(temp, null);
			key_value.append(temp);
			key_value.append("=");
			key_value.append(super.get(temp));
			// Omits the trailing "&" after the last pair.
			if(i+1<this.size()){
				key_value.append("&");
			}
		}
		Log.e("abc", key_value.toString());
		return key_value.toString();
	}
	
	/**
	 * A later pair with the same name overwrites an earlier one.
	 */
	public StringableHashMap addIn(List<NameValuePair> params){
		for(NameValuePair pair:params){
			this.put(pair.getName(), pair.getValue());
		}
		return this;
	}
	
	/**
	 * Compares character by character after lower-casing both strings, returning LESS, EQUAL or
	 * BIG.
	 */
	private int compare(String a, String b){
		for(int i=0; i<Math.min(a.length(), b.length());i++){
			if(a.toLowerCase().charAt(i)!=b.toLowerCase().charAt(i)){
				return a.toLowerCase().charAt(i)<b.toLowerCase().charAt(i)?LESS:BIG;
			}
		}
		// A key that starts with the other is the bigger one, e.g. "page" before "pageSize".
		return a.length()==b.length()?EQUAL:(a.length()<b.length()?LESS:BIG);
	}
}
