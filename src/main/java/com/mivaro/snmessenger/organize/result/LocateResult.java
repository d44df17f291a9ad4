/*
 * Holds the answer to a locate request: parent organisations, sibling organisations and sibling
 * employees, each kept in the order it was added, plus a status code that is 0 until setStateCode
 * is called. The getters return the live lists, so a caller that adds to them changes this result
 * for everyone holding it.
 */
package com.mivaro.snmessenger.organize.result;

import com.mivaro.snmessenger.organize.Emp;
import com.mivaro.snmessenger.organize.Org;

import java.util.ArrayList;
import java.util.List;

public class LocateResult 
{
	/**
	 * OstSearcher.locate stores a result in its cache only when its code equals this value.
	 */
	public static final int STATE_OK = 200;
	
	private int mStateCode;
	private final List<Org> mParentOrgs = new ArrayList<Org>();
	private final List<Org> mOrgs = new ArrayList<Org>();
	private final List<Emp> mEmps = new ArrayList<Emp>();
	
	public LocateResult(){}
	
	/** 增加同级员工 */
	public void addBrother(Emp emp){
		this.mEmps.add(emp);
	}
	
	/** 增加同级机构 */
	public void addBrother(Org org){
		this.mOrgs.add(org);
	}
	
	/** 增加上级机构 */
	public void addParent(Org org){
		this.mParentOrgs.add(org);
	}
	

	/** 员工列表 */
	public List<Emp> getEmps(){
		return this.mEmps;
	}
	
	/** 机构列表 */
	public List<Org> getOrgs(){
		return this.mOrgs;
	}
	
	/** 上层机构列表 */
	public List<Org> getParentOrgs(){
		return this.mParentOrgs;
	}
	
	/**
	 * 得到返回状态码
	 */
	public int getStateCode(){
		return this.mStateCode;
	}
	
	/**
	 * 设置返回状态码
	 */
	public void setStateCode(int code){
		this.mStateCode = code;
	}
	
}
