package com.valmezo.netphone.dao;

import com.valmezo.netphone.bean.ContactFriendPo;

import java.util.List;

/**
 * The friends (t_nubefriend) as the screens use them.
 */
public interface NetPhoneDao {

	/** A visible friend by nube number, or null. */
	ContactFriendPo queryFriendInfoByNube(String nubeNumber);

	/** A visible friend by phone number, or null. */
	ContactFriendPo queryFriendInfoByPhone(String phoneNumber);

	/** Sets the remark name; syncFlag is stored as syncStat (0 = waiting for upload). */
	void upDateNubeContactNameById(String contactId, String name, int syncFlag);

	/** Sets the user type (1 = heart, 0 = normal) and marks the row for upload. */
	void upDateNubeContactUserTypeById(String contactId, int userType);

	/** The user type of the friend with this contactId, or "" if none. */
	String getUserTypeByNumber(String contactId);

	/** Marks the friend deleted and waiting for upload. */
	void deleteNubeContactById(String contactId);

	/** Whether the nube number is already a visible friend. */
	boolean matchContactBynubenumber(String nubeNumber);

	/** Deletes the locally found (isMutualTrust 5) row of the nube number. */
	void deleteLinkman(String nubeNumber);

	/** Turns the locally found (isMutualTrust 5) row of the nube number into a friend. */
	void updateLinkmanStatus(String nubeNumber);

	/** Adds a friend; the provider starts the sync. False if it is already a friend. */
	boolean insertLinkman(ContactFriendPo po);

	/** The locally found phone-book entries (isMutualTrust 5). */
	List<ContactFriendPo> getLocationLinkmanData();

	/** The phone number of a visible friend, or null. */
	String getNumber(String nubeNumber);

	boolean isNubeFriend(String nubeNumber);
}
