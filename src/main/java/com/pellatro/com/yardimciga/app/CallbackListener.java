/*
 * Callback interface that reports an operation's success or failure without passing any data.
 */
package com.pellatro.com.yardimciga.app;

interface CallbackListener {
	public void onComplete();
	public void onError();
}
