/*
 * Holds one entry of the playback list: a type code, a name, a date string and a size, set once by
 * the constructor and read through the getters.
 */
package com.priterel.kistvue;

// playback 목록의 항목 하나를 담는 데이터
class ListData {
	int type;
	String name;
	String date;
	long size;

	ListData(int type, String name, String date, long size) {
		this.type = type;
		this.name = name;
		this.date = date;
		this.size = size;
	}

	public int gettype(){
		return type;
	}

	public String getname() {
		return name;
	}

	public String getdate(){
		return date;
	}

	public long getsize() {
		return size;
	}
}
