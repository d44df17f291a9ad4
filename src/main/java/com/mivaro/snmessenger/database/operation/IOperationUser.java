package com.mivaro.snmessenger.database.operation;

import com.mivaro.snmessenger.model.UserItem;

import java.util.List;
import java.util.Map;

/**
 * Describe: About user operation interface</br>
 */
public interface IOperationUser {

	/**
	 * Describe: Add an interface to save user to the database
	 * 
	 * @param userItem
	 */
	Map<String, String> saveUserLoginInfo(UserItem userItem);

	/**
	 * Describe: Save user nickname</br> Describe:Save user nickname Method
	 * name:saveUserNickName
	 * 
	 * @param nickName
	 */
	void saveUserNickName(String nickName);

	/**
	 * Describe: Save user password</br> Describe:Save user password Method name:
	 * saveUserPassword
	 * 
	 * @param password
	 */
	void saveUserPassword(String password);

	/**
	 * Describe: Save user gender</br> Describe:Save user gender Method name:
	 * saveUserSex
	 * 
	 * @param isMale
	 *            whether the gender of the user is male
	 */
	void saveUserSex(boolean isMale);

	/**
	 * Describe: Save user signature</br> Describe:Save user signature Method
	 * name:saveUserSignature
	 * 
	 * @param signature
	 */
	void saveUserSignature(String signature);

	/**
	 * Describe: Saving users binding mobile phone number</br> Describe:Saving
	 * users binding mobile phone number Method name:
	 * saveUserBindingPhoneNo
	 * 
	 * @param phoneNo
	 */
	void saveUserBindingPhoneNo(String phoneNo);

	/**
	 * Describe: Save user region</br> Describe:Save user region Method name:
	 * saveUserArea
	 * 
	 * @param area
	 */
	void saveUserArea(String area);

	/**
	 * Describe: Saving users Avatar</br> Describe:Saving users Avatar Method
	 * name:saveUserPhoto
	 * 
	 * @param loginName
	 * @param imagePath
	 * @return
	 */
	String saveUserPhoto(String loginName, String imagePath);

	/**
	 * Returns the id of the user the implementation treats as current; callers get no indication
	 * here of what value means no user.
	 */
	int getCurrentUserId();

	/**
	 * Gives that same current user's JID as a string, separate from the numeric id above.
	 */
	String getCurrentUserJID();

	/**
	 * Describe: Get the user's account</br> Describe:Get the user's account
	 * Method name: getCurrentLoginName
	 * 
	 * @return
	 */
	String getCurrentLoginName();

	/**
	 * Describe: Get the user's password</br> Describe:Get the user's password
	 * Method name: getCurrentPassword
	 * 
	 * @return
	 */
	String getCurrentPassword();

	/**
	 * Describe: Obtain all account information</br> Describe:Obtain all account
	 * information Method name: getCurrentUserSetting
	 * 
	 * @return
	 */
	UserItem getCurrentUserSetting();

	/**
	 * Describe: get all account</br> Describe:get all account Method name:
	 * getAllLoginNames
	 * 
	 * @return
	 */
	List<String> getAllLoginNames();

	/**
	 * One map entry per stored login name, keyed by that name; the meaning and order of the array
	 * elements is fixed by the implementation.
	 */
	Map<String, String[]> getAllLoginNameAndPwdPhotos();

}
