package com.cmcm.sdk.inter;

/** Told whether a background report succeeded. */
public interface OnStateListener
{
	void OnResult(boolean success);
}
