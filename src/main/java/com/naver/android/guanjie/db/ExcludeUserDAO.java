package com.naver.android.guanjie.db;

import com.naver.android.guanjie.NCleaner;

/**
 * The user-installed apps the user excluded from memory cleaning (settings' user-app screen);
 * kept beside ExcludeDAO's list in the same database.
 */
public class ExcludeUserDAO extends ExcludeDAO {

	private static ExcludeUserDAO instance;

	private ExcludeUserDAO() {
		super(NCleaner.context, ExcludeDBHelper.TABLE_USER);
	}

	public static synchronized ExcludeUserDAO getInstatnce() {
		if (instance == null || instance.getContext() != NCleaner.context) {
			instance = new ExcludeUserDAO();
		}
		return instance;
	}
}
