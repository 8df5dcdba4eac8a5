package com.selnolix.tvbutlerforphone.protocol;

/**
 * Install or uninstall result (RESINSTALL): InstallState's layout. The result is 1 install ok,
 * 2 uninstall ok, 3 install failed, 4 uninstall failed.
 */
public class ResponseOptResult extends InstallState {

	public int getResultType() {
		// Returns the raw code, 1 to 4 as listed above.
		return ProcessingResults();
	}

}
