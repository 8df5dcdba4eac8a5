package com.selnolix.tvbutlerforphone.protocol;

/**
 * Install progress (UPDATEPRE): InstallState's layout, with the percent in place of the result.
 */
public class UpdateSchedule extends InstallState {

	public int getUpdatePos() {
		// The same field InstallState reads as a result, read here as a percent.
		return ProcessingResults();
	}

}
