// Stand-in for the Garvevo ad SDK: no Vdopia mediation runs.
package com.garvevo.mobilesdk.mediation.vdopia.internal;

public class VdopiaKernel {

	public static void destroy() {
	}
}
