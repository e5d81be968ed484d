/*
 * Callbacks the uninstall worker uses to report text, progress and its final outcome.
 */
package com.sybase.ia.ia_db;

public interface RunComponentUninstallerInterface {
	public void appendDescription(String v_Text);
	public void setProgressPercentage(int v_Percent);
	public void goNext();
	public void showBackNext();
}
