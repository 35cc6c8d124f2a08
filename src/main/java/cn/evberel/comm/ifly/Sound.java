/*
 * Serializable holder for one sound entry: text content, recording path, result string, name, an
 * int type and erContent. All strings start as null and type starts as 0. The getters and setters
 * only store and return values, with no checks. serialVersionUID is fixed at 1, so Java
 * serialization does not compute one from the class shape.
 */
package cn.evberel.comm.ifly;

import java.io.Serializable;

public class Sound implements Serializable{
	private static final long serialVersionUID = 1L;
	private String scontent = null;
	private String recordspath = null;
	private String result = null;
	private String name = null;
	private int type = 0;
	private String erContent = null;

	public String getScontent() {
		return scontent;
	}
	public void setScontent(String scontent) {
		this.scontent = scontent;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getErContent() {
		return erContent;
	}
	public void setErContent(String erContent) {
		this.erContent = erContent;
	}
	public String getRecordspath() {
		return recordspath;
	}
	public void setRecordspath(String recordspath) {
		this.recordspath = recordspath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
