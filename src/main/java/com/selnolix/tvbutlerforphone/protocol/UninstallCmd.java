package com.selnolix.tvbutlerforphone.protocol;

/**
 * Outgoing uninstall or run command: InstallCmd's layout with the UNINSTALLCMD short. Type 1
 * uninstalls the package, type 2 starts it.
 */
public class UninstallCmd extends InstallCmd {

	@Override
	public void format(byte[] out) {
		super.format(out);
		// Must come after super.format, since it overwrites the command short that InstallCmd
		// wrote just after the header.
		shortToByte((short) CmdDef.UNINSTALLCMD, out, head.sizeOf());
	}

}
