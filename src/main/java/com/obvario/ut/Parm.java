package com.obvario.ut;

/**
 * One command line option. Mode "m" is required, "." optional. A null value name makes a flag
 * that takes no value; otherwise the next argument is handed to the setter.
 */
public class Parm {

	public interface PS {
		public void set(String sN);
	}

	PS oPS;
	String sMode, sFlag, sArgName, sHelp;
	boolean bGiven = false;

	public Parm(PS oPS, String sMode, String sFlag, String sArgName, String sHelp) {
		this.oPS = oPS;
		this.sMode = sMode;
		this.sFlag = sFlag;
		this.sArgName = sArgName;
		this.sHelp = sHelp;
	}

	/**
	 * An unknown argument, or a value missing at the end, throws naming it.
	 */
	public static void processArguments(String[] sArgs, Parm[] oParms) throws Exception {
		for (Parm oP : oParms)
			oP.bGiven = false;
		for (int i = 0, iMax = sArgs.length; i < iMax; i++) {
			Parm oP = null;
			for (Parm oCand : oParms)
				if (oCand.sFlag.equals(sArgs[i]))
					oP = oCand;
			if (oP == null)
				throw SB.e("Unknown argument " + sArgs[i]);
			String sValue = null;
			if (oP.sArgName != null) {
				if (++i >= iMax)
					throw SB.e("Missing " + oP.sArgName + " after " + oP.sFlag);
				sValue = sArgs[i];
			}
			oP.bGiven = true;
			oP.oPS.set(sValue);
		}
	}

	public static void checkParms(Parm[] oParms) throws Exception {
		for (Parm oP : oParms)
			if (oP.sMode.equals("m") && !oP.bGiven)
				throw SB.e("Missing required option " + oP.sFlag + " " + oP.sArgName);
	}

	public static void printHelp(Parm[] oParms, String sProgram) {
		System.out.println(sProgram + " options (* required):");
		for (Parm oP : oParms)
			System.out.println((oP.sMode.equals("m") ? " * " : "   ") + SB.padRight(oP.sFlag, 8)
					+ SB.padRight(oP.sArgName == null ? "" : oP.sArgName, 12) + oP.sHelp);
	}
}
