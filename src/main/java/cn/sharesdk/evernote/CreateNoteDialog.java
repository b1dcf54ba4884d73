/*
 * Hands a note to an installed Evernote client through an Intent and reports the launch to a
 * PlatformActionListener. Callers call init and setNoteInfo, then show. show folds text resources
 * into one body and attaches File resources as stream URIs. onComplete means only that the client
 * activity was started, not that the note was saved.
 */
package cn.sharesdk.evernote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** 把笔记交给印象笔记客户端创建（com.evernote.action.CREATE_NEW_NOTE），并通知监听器结果 */
public class CreateNoteDialog {
	/**
	 * Passed back in every listener callback so the listener can tell which platform acted.
	 */
	private Platform platform;
	private PlatformActionListener listener;
	private String notebookGuid;
	private String title;
	/**
	 * Each value is either text, joined into the note body, or a File sent as an attachment; null
	 * values are skipped.
	 */
	private ArrayList<ResourceData<?>> resources;
	private String[] tags;

	public void init(Platform platform, PlatformActionListener listener) {
		this.platform = platform;
		this.listener = listener;
	}

	public void setNoteInfo(String notebookGuid, String title, ArrayList<ResourceData<?>> resources, String[] tags) {
		this.notebookGuid = notebookGuid;
		this.title = title;
		this.resources = resources;
		this.tags = tags;
	}

	/** 启动客户端；i不为null时以它为基础 */
	public void show(Context context, Intent i) {
		// A caller-supplied Intent keeps its own extras and flags, but its action is always
		// overwritten.
		Intent intent = i != null ? i : new Intent();
		intent.setAction("com.evernote.action.CREATE_NEW_NOTE");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		StringBuilder text = new StringBuilder();
		ArrayList<Uri> files = new ArrayList<Uri>();
		if (resources != null) {
			// Resources keep their order. For example, ["a", File x, "b"] gives the text "a\nb"
			// and one stream URI for x; a newline goes only between text items.
			for (ResourceData<?> res : resources) {
				if (res.value instanceof File) {
					files.add(Uri.fromFile((File) res.value));
				} else if (res.value != null) {
					text.append(text.length() > 0 ? "\n" : "").append(res.value);
				}
			}
		}
		// EXTRA_TEXT is always set, as an empty string when there is no text resource.
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (!files.isEmpty()) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		}
		if (tags != null) {
			intent.putStringArrayListExtra("TAG_NAME_LIST", new ArrayList<String>(Arrays.asList(tags)));
		}
		if (notebookGuid != null) {
			intent.putExtra("NOTEBOOK_GUID", notebookGuid);
		}
		// NEW_TASK lets show be called with a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Checking resolveActivity first turns a missing or incapable client into one
			// ActivityNotFoundException, which the catch passes to onError like any other failure.
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				throw new ActivityNotFoundException("No Evernote client can create the note");
			}
			context.startActivity(intent);
			if (listener != null) {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("title", title);
				res.put("notebookGuid", notebookGuid);
				// The result holds only the title and the notebook GUID, either of which may be
				// null.
				listener.onComplete(platform, Platform.ACTION_SHARE, res);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(platform, Platform.ACTION_SHARE, t);
			}
		}
	}
}
