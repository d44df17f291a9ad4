package com.mivaro.snmessenger.organize.searcher;

import com.mivaro.snmessenger.organize.result.LocateResult;
import com.mivaro.snmessenger.organize.result.QueryResult;

/**
 * Looks up the organisation structure by the id of an organisation or an employee.
 */
public interface IOstSearcher
{
	
	/**
	 * Values for the type argument of locate().
	 */
	public static final String ORG = "ORG";
	public static final String EMP = "EMP";
	
	/**
	 * 根据机构或员工编号返回其同层的所有员工和机构和父接口机构及与其同名的员工
	 * @param orstid 机构或员工的编号
	 * @param type ORG / EMP 
	 * @return LocateResult LocateResult
	 * @see LocateResult
	 */
	public LocateResult locate(String orstid, String type);
	
	/**
	 * 根据机构或员工编号返回其同层的下属员工和机构
	 * @param orstid 机构或员工编号
	 * @return QueryResult
	 */
	public QueryResult query(String orstid);
}
