/*
 * Runs the book lookup for a ReadMetaNdAction. onPreExecute may show the waiting dialog and
 * doInBackground asks the action to resolve a cached file. onPostExecute then calls openBook or
 * loadInBackground depending on that answer.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.AsyncTask;

final class ReadMetaTask extends AsyncTask
{
	final ReadMetaNdAction action;
	private final NdActionLink params;
	private final ActionHandler listener;
	private final boolean reloadFlag;
	
	ReadMetaTask(ReadMetaNdAction action, NdActionLink params, ActionHandler listener, boolean reloadFlag)
	{
		this.action = action;
		this.params = params;
		this.listener = listener;
		this.reloadFlag = reloadFlag;
	}

	@Override
	protected final Object doInBackground(Object[] aobj)
	{
		boolean resolved = action.resolveCachedFile(params);
		// Turns the boolean into an Integer, 0 when the file is resolved and 1 when it is not;
		// onPostExecute unboxes it.
		return resolved ? 0 : 1;
	}

	@Override
	protected final void onPostExecute(Object resultObject)
	{
		Integer result = (Integer) resultObject;
		super.onPostExecute(result);
		// A non-zero result, meaning not resolved, goes to openBook with the listener and reload
		// flag; zero goes to loadInBackground.
		if (result.intValue() != 0)
		{
			action.openBook(params, listener, reloadFlag);
		}
		else
		{
			action.loadInBackground(params);	
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		// Message 1 is sent only when the action has a handler and the params are in mode 0.
		if ((action.handler != null) && (params.getMode() == 0))
			action.handler.sendEmptyMessage(1);
	}
}
