package com.naver.android.guanjie.data;

/**
 * An app row of the settings' exclusion lists; two items are the same app when their packages
 * are equal.
 */
public class AppItem {

	private final String pkgName;
	private final String title;
	private boolean check;

	public AppItem(String pkgName, String title, boolean check) {
		this.pkgName = pkgName;
		this.title = title;
		this.check = check;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDefaultCheck() {
		return check;
	}

	public void setDefaultCheck(boolean check) {
		this.check = check;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppItem && pkgName.equals(((AppItem) o).pkgName);
	}

	@Override
	public int hashCode() {
		return pkgName.hashCode();
	}
}
