/*
 * Collects the organisations and employees returned by a query, keeping each list in the order add
 * was called, with a status code that stays 0 until it is set. The lists are returned live, and
 * OstSearcher caches a result only when its code equals STATE_OK.
 */
package com.mivaro.snmessenger.organize.result;

import com.mivaro.snmessenger.organize.Emp;
import com.mivaro.snmessenger.organize.Org;

import java.util.ArrayList;
import java.util.List;

public final class QueryResult 
{
	public static final int STATE_OK = 200;
	
	private int mStateCode;
	private final List<Org> mOrgs = new ArrayList<Org>();
	private final List<Emp> mEmps = new ArrayList<Emp>();
	
	/**
	 * 构造函数
	 */
	public QueryResult(){}
	
	/**
	 * 添加员工
	 */
	public final void add(Emp emp){
		this.mEmps.add(emp);
	}
	
	/** 增加机构 */
	public final void add(Org org){
		this.mOrgs.add(org);
	}
	
	/** 员工列表 */
	public final List<Emp> getEmps(){
		return this.mEmps;
	}
	
	/** 机构列表 */
	public final List<Org> getOrgs(){
		return this.mOrgs;
	}
	
	/** 返回状态码 */
	public final int getStateCode(){
		return this.mStateCode;
	}
	
	/** 设置返回状态码 */
	public final void setStateCode(int code){
		this.mStateCode = code;
	}
	
}
