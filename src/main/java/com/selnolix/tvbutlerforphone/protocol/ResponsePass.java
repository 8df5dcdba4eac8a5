package com.selnolix.tvbutlerforphone.protocol;

/**
 * The TV's pass account name (RESKONKAPASS): FileOptResult's layout, the UTF-8 name after the
 * command.
 */
public class ResponsePass extends FileOptResult {

	public String getPassName() {
		// The whole text after the command, returned as is.
		return getResults();
	}

}
