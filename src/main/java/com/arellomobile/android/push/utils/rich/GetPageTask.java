/*
 * Loads a rich push page on a background thread and reports the result to a listener on the UI
 * thread. The request is built from the page id, sent synchronously, and its page description is
 * kept. A layout URL is then built from the template id the request returns, and the layout bytes
 * it fetches become the task result. A null result, whether from a JSON error, any exception or a
 * missing listener, is reported as a failure.
 */
package com.arellomobile.android.push.utils.rich;

import android.content.Context;
import android.os.AsyncTask;

import com.arellomobile.android.push.request.GetPageRequest;
import com.arellomobile.android.push.request.RequestManager;

import java.util.Map;

import org.json.JSONException;

public class GetPageTask extends AsyncTask<Void, Void, byte[]> {

	private OnPageLoadListener mListener;
	private Context mContext;
	private String richPageId;
	private String mPageDesc;

	public GetPageTask(Context context, OnPageLoadListener listener, String id) {

		this.mListener = listener;
		this.richPageId = id;

		mContext = context;
	}

	@Override
	protected byte[] doInBackground(Void... arg0) {
		try {
			GetPageRequest request = new GetPageRequest(richPageId);
			Map<String, Object> map = null;
			// Without a listener nothing is requested and null is returned, so onPostExecute also
			// stays silent.
			if (mListener != null) {

				try {
					map = request.getParams(mContext);
				}
				catch (JSONException e) {
					return null;
				}

				RequestManager.sendRequestSync(mContext, map, request);

				// Written on the worker thread and read in onPostExecute, which AsyncTask runs
				// after doInBackground returns.
				mPageDesc = request.getPageDesc();
				String url = "https://static.pushwoosh.com/RichPush/Android/" + request.getTemplateId() + ".xml";

				WebLayout layoutTask = new WebLayout(url);
				// The listener is checked again because setOnPageLoadListener can replace it while
				// the request runs.
				if (mListener != null) {
					return layoutTask.getLayout(mContext);
				}

			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		if (mListener != null) {
			// A null result covers JSON errors, any caught exception and the no-listener path
			// alike.
			if (result != null) {
				mListener.onPageLoadSuccess(result, mPageDesc);
			}
			else {
				mListener.onPageLoadFailed();
			}
		}
	}

	public interface OnPageLoadListener {
		void onPageLoadSuccess(byte[] page, String pageDesc);
		void onPageLoadFailed();
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		mListener = listener;
	}

}
