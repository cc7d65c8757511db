/*
 * Static, stateless helpers for the style form screens. They find the mock type carried by
 * StyleForm7 items, convert HTML with images into styled text, and trim line breaks. They also
 * append query parameters to action URLs, group forms by groupIndex, and build strikethrough text.
 * The rest start readajax requests and pad links before line-break tags.
 */
package com.nd.android.pandareader.zone.style;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.view.StriketTextView;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdStyleFormData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class StyleHelper {

	/**
	 * Accepts a FormEntity, a MockType, a StyleForm7 or an NdStyleFormData. It returns the
	 * mockType of the first StyleForm7 found in list order, or null when there is none or data is
	 * of another type.
	 */
	public static NdDataConst.MockType getMockType(Object data) {
		NdDataConst.MockType mockType = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				FormEntity entity = (FormEntity) data;
				if (entity.dataItemList != null && !entity.dataItemList.isEmpty()) {
					for (FormEntity.StyleForm item : entity.dataItemList) {
						if (item != null && item instanceof FormEntity.StyleForm7) {
							FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) item;
							mockType = form7.mockType;
							break;
						}
					}
				}
			} else if (data instanceof NdDataConst.MockType) {
				mockType = (NdDataConst.MockType) data;
			} else if (data instanceof FormEntity.StyleForm7) {
				FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) data;
				mockType = form7.mockType;
			} else if (data instanceof NdStyleFormData) {
				NdStyleFormData formData = (NdStyleFormData) data;
				ArrayList<FormEntity> formList = formData.formList;
				if (formList != null && !formList.isEmpty()) {
					for (FormEntity entity : formList) {
						if (entity == null) {
							continue;
						}

						if (entity.dataItemList != null && !entity.dataItemList.isEmpty()) {
							for (FormEntity.StyleForm item : entity.dataItemList) {
								if (item != null && item instanceof FormEntity.StyleForm7) {
									FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) item;
									mockType = form7.mockType;
									break;
								}
							}
						}

						// Once a mock type is found, the outer loop stops scanning further forms.
						// A StyleForm7 whose mockType is null still ends the inner loop, but the
						// search goes on with the next form.
						if (mockType != null) {
							break;
						}
					}
				}
			}
		}
		return mockType;
	}
	
	/**
	 * 支持获取图片的HTML String转可视的CharSequence
	 * @param html
	 * @return CharSequence
	 */
	@SuppressWarnings("deprecation")
	public static CharSequence toHtmlWithImages(final String html, final DrawableCache imageLoader) {
		// A null tag handler means Html ignores tags it does not know; images are resolved through
		// the cache via HtmlImageGetterAdapter.
		return Html.fromHtml(html, new HtmlImageGetterAdapter(imageLoader), null);
	}
	
	/**
	 * 去除开头或结尾的换行、回车符
	 * @param source
	 * @return 去除开头或结尾的换行、回车后的字符串
	 */
	public static String trimLineBreaks(String source) {
		// Each pass removes one break, from the front while there is one and then from the back,
		// until neither end holds \r or \n. For example "\r\n\nabc\r" loses "\r\n", then "\n",
		// then the final "\r", giving "abc"; breaks inside the text are kept.
		String temp = source;
		if (temp != null) {
			boolean loop = true;
			while (loop) {
				if (temp.startsWith("\r\n")) {
					temp = temp.replaceFirst("\r\n", ""); //$NON-NLS-1$
				} else if (temp.startsWith("\r")) { //$NON-NLS-1$
					temp = temp.replaceFirst("\r", ""); //$NON-NLS-1$
				} else if (temp.startsWith("\n")) { //$NON-NLS-1$
					temp = temp.replaceFirst("\n", ""); //$NON-NLS-1$
				} else if (temp.endsWith("\r\n")) { //$NON-NLS-1$
					temp = temp.substring(0, temp.lastIndexOf("\r\n")); //$NON-NLS-1$
				} else if (temp.endsWith("\r")) { //$NON-NLS-1$
					temp = temp.substring(0, temp.lastIndexOf("\r")); //$NON-NLS-1$
				} else if (temp.endsWith("\n")) { //$NON-NLS-1$
					temp = temp.substring(0, temp.lastIndexOf("\n")); //$NON-NLS-1$
				} else {
					loop = false;
				}
			}
		}
		return temp;
	}
	
	/**
	 * 拼接URL参数
	 * @param prefix
	 * @param cv
	 * @return 最终URL
	 */
	public static String buildUrl(String prefix, ContentValues cv) {
		// An empty prefix gives an empty string to normalizeUrl, and cv is ignored. Each pair is
		// added after & rather than ?, so prefix "P" with pi=2 and ps=20 becomes "P&pi=2&ps=20" or
		// "P&ps=20&pi=2", because ContentValues does not fix the order.
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(prefix)) {
			builder.append(prefix);
			if (cv != null && cv.size() > 0) {
				String key = null;
				Object value = null;
				Set<Map.Entry<String, Object>> valueSet = cv.valueSet();
				for (Map.Entry<String, Object> entry : valueSet) {
					if (entry != null) {
						key = entry.getKey();
						// Entries with an empty key are skipped; a null value becomes "key=" with
						// nothing after it.
						if (!TextUtils.isEmpty(key)) {
							value = entry.getValue();
							builder.append("&").append(key).append("=").append(value == null ? "" : value.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				}
			}
		}
		return UrlUtils.normalizeUrl(builder.toString());
	}
	
	/**
	 * 按照groupIndex分组返回StyleFormGroup，保留原始顺序
	 * @param data
	 * @return 包含所有分组数据的StyleFormGroup
	 */
	public static ArrayList<StyleFormGroup> groupByFormIndex(NdStyleFormData data) {
		// Forms are visited in list order, and groups are created in order of first appearance, so
		// both the group list and each group's entities keep the source order; null or empty data
		// gives an empty list.
		ArrayList<StyleFormGroup> groups = new ArrayList<StyleFormGroup>();
		if (data != null && data.formList != null && !data.formList.isEmpty()) {
			StyleFormGroup tempGroup = null;
			for (FormEntity entity : data.formList) {
				if (entity == null) {
					continue;
				}
				
				tempGroup = null;
				// groupIndex 0 is never merged, so each such form gets a group of its own. For
				// example, indexes 1, 0, 1, 0 give three groups: [1, 1], [0] and [0].
				if (entity.groupIndex != 0) {
					for (StyleFormGroup temp : groups) {
						if (temp != null && temp.groupIndex == entity.groupIndex) {
							tempGroup = temp;
							break;
						}
					}
				}
				
				if (tempGroup == null) {
					tempGroup = new StyleFormGroup();
					tempGroup.groupIndex = entity.groupIndex;
					// Every group takes the same focusFormName, from the data object as a whole.
					tempGroup.focusFormName = data.focusFormName;
					groups.add(tempGroup);
				}
				
				if (entity != null) {
					tempGroup.entities.add(entity);
				}
			}
		}
		return groups;
	}

	/**
	 * 追加StrikeTextView
	 * @param stview 需要追加的StrikeTextView
	 * @param formatSource 源字符串
	 * @param imageLoader 
	 */
	public static void appendStrikeText(StriketTextView stview, String formatSource, DrawableCache imageLoader) {
		if (!TextUtils.isEmpty(formatSource)) {
		    // Five consecutive &nbsp; are cut to four; a run of ten becomes eight.
		    String fsource = formatSource.replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "&nbsp;&nbsp;&nbsp;&nbsp;");  //$NON-NLS-1$//$NON-NLS-2$
			// The text is split on </strike> and then on <strike>. In each piece, the text before
			// <strike> is rendered as HTML and the text after it is added as plain text with a
			// strikethrough span. For example "a<strike>b</strike>c" gives "a" as HTML, then "b"
			// struck, then "c" as HTML. Struck text is not parsed, so entities in it stay literal.
			String[] strikeArray = fsource.split("</strike>"); //$NON-NLS-1$
			String temp = null;
			String[] spanArray = null;
			// Text with no </strike>, or with one only at the very end (split drops the empty
			// trailing piece), yields a single piece and is rendered whole by toHtmlWithImages.
			if (strikeArray != null && strikeArray.length > 1) {
				for (int i = 0; i < strikeArray.length; i++) {
					temp = strikeArray[i];
					spanArray = temp.split("<strike>"); //$NON-NLS-1$
					if (spanArray != null && spanArray.length > 1) {
						ReaderUtils.isHoneycombOrLater();
						stview.append(StyleHelper.toHtmlWithImages(spanArray[0], imageLoader));
						
						// 设置删除线
						SpannableString ss = new SpannableString(spanArray[1]);
						// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins
						// the span, but text inserted at its end does not.
						ss.setSpan(new MyStrikethroughSpan(), 0, spanArray[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						stview.append(ss);
					} else {
						stview.append(StyleHelper.toHtmlWithImages(temp, imageLoader));
					}
				}
			} else {
				stview.append(StyleHelper.toHtmlWithImages(fsource, imageLoader));
			}
		}
	}
	
	/**
	 * 处理readajax协议
	 * @param url 被处理的字符串
	 * @param target 被处理的view
	 * @param bundle 传递
	 * @param loader
	 * @param deleteCache
	 * @return 如果成功处理返回true，否则返回false。
	 */
	public static boolean handleReadAjax(String url, View target, Bundle bundle,
			NdDataLoader loader, boolean deleteCache) {
		// Returns true as soon as a readajax action is handed to NdActionHelper, whatever the
		// request does later; other URLs, or ones that do not parse, return false and start
		// nothing.
		boolean result = false;
		
		NdActionLink action = NdActionLink.parse(url);
		if (action != null && "readajax".equals(action.getActionName())) { //$NON-NLS-1$
			// The handler keeps target and bundle so that FormPullCallback can later apply the
			// response to that view.
			NdActionHelper.readAjax(action, new ReadAjaxActionHandler(loader, deleteCache, target, bundle));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 调整br之间的空格问题
	 * @param source
	 * @return 处理后的字符串
	 */
	public static String normalizeBrTags(final String source) {
		// When <br> is present it takes priority over <br/>. The string is split on that tag, and
		// "&nbsp;" is added after every piece ending in </a>, so "<a>x</a><br>y" becomes
		// "<a>x</a>&nbsp;<br>y".
		String result = source;
		if (!TextUtils.isEmpty(result)) {
			// brSlash ends up true only when the text has <br/> and no <br>; with neither tag, the
			// source is returned unchanged.
			boolean brSlash = false;
			final String tag_br = "<br>"; //$NON-NLS-1$
			final String tag_br_slash = "<br/>"; //$NON-NLS-1$
			final String tag_html_a = "</a>"; //$NON-NLS-1$
			if (source.contains(tag_br)) {
				brSlash = false;
			} else if (source.contains(tag_br_slash)) {
				brSlash = true;
			}
			
			final String currentTag = brSlash ? tag_br_slash : tag_br;
			if (brSlash || source.contains(tag_br)) {
				StringBuilder builder = new StringBuilder();
				// The negative limit keeps empty leading and trailing pieces, so tags at the start
				// and end are restored between the pieces. Consecutive tags
				// in the middle are kept, because empty inner pieces survive the split.
				final String[] split = source.split(currentTag, -1);
				if (split != null) {
					for (int i = 0; i < split.length; i++) {
						final String str = split[i];
						builder.append(str);
						// For example, "<a>x</a><br/><a>y</a>" splits into "<a>x</a>" and
						// "<a>y</a>". Both pieces end in </a>, so the result is
						// "<a>x</a>&nbsp;<br/><a>y</a>&nbsp;", and the last piece gets padding
						// too.
						if (str.endsWith(tag_html_a)) {
							builder.append("&nbsp;"); //$NON-NLS-1$
						}
						if (i < split.length - 1) {
							builder.append(currentTag);
						}
					}
				}
				result = builder.toString();
			}
		}
		return result;
	}

}
