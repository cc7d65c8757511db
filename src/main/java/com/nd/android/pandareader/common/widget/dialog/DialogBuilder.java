/*
 * Collects a dialog's parts in fields through chained setters and turns them into a CustomDialog
 * only when create() runs, so setters may be called in any order and a later call of the same
 * setter overwrites the earlier one. The three item setters share the items field, and the last
 * one called decides whether create() builds a plain, single-choice or multi-choice list. show()
 * is create() followed by showing. Nothing is reset after create(), so one builder can make
 * several dialogs alike.
 */
package com.nd.android.pandareader.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.android.pandareader_ssj.R;

/**
 * Builds a CustomDialog in the manner of AlertDialog.Builder: the setters keep what they are
 * given and return the builder, create() makes the dialog, show() makes and shows it.
 */
public class DialogBuilder {

	protected final Context context;

	private CharSequence title;
	private CharSequence message;
	private View view;
	private CharSequence[] items;
	/**
	 * -1 means no item starts checked; create() checks an item only when this is 0 or more.
	 */
	private int checkedItem = -1;
	private boolean singleChoice;
	private DialogInterface.OnClickListener itemListener;
	private boolean[] checkedItems;
	private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
	private CharSequence positiveText, negativeText, neutralText;
	private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnKeyListener keyListener;
	/**
	 * Dialogs can be cancelled with back unless setCancelable(false) is called.
	 */
	private boolean cancelable = true;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public DialogBuilder setTitle(int titleId) {
		// The text is looked up now, through the builder's context, not when the dialog is made.
		this.title = context.getText(titleId);
		return this;
	}

	public DialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public DialogBuilder withTitle(int titleId) {
		return setTitle(titleId);
	}

	/** Titles the dialog with the app's default hint title. */
	public DialogBuilder useDefaultTitle() {
		return setTitle(R.string.hite_humoral);
	}

	public DialogBuilder setMessage(int messageId) {
		this.message = context.getText(messageId);
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setMessageText(String message) {
		return setMessage(message);
	}

	/** The message, for a description assembled piece by piece. */
	public DialogBuilder setDescription(CharSequence description) {
		return setMessage(description);
	}

	public DialogBuilder setView(View view) {
		this.view = view;
		return this;
	}

	public DialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
		return setItems(context.getResources().getTextArray(itemsId), listener);
	}

	public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
		this.items = items;
		this.itemListener = listener;
		// Clears the multi-choice fields because create() picks multi-choice whenever either of
		// them is set; without this, a plain list set after a multi-choice one would still show
		// check boxes.
		this.singleChoice = false;
		this.multiChoiceListener = null;
		this.checkedItems = null;
		return this;
	}

	public DialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
		return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
	}

	public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
			DialogInterface.OnClickListener listener) {
		this.items = items;
		this.checkedItem = checkedItem;
		this.itemListener = listener;
		this.singleChoice = true;
		this.multiChoiceListener = null;
		this.checkedItems = null;
		return this;
	}

	public DialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener) {
		return setMultiChoiceItems(context.getResources().getTextArray(itemsId), checkedItems, listener);
	}

	public DialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener) {
		this.items = items;
		// The array is kept, not copied: create()'s click handler writes each toggled item back
		// into it, so the caller can read the final choices from its own array.
		this.checkedItems = checkedItems;
		this.multiChoiceListener = listener;
		// itemListener and checkedItem are left as they were, but create() ignores them once
		// multi-choice is on.
		this.singleChoice = false;
		return this;
	}

	public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(context.getText(textId), listener);
	}

	public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}

	public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getText(textId), listener);
	}

	public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}

	public DialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		return setNeutralButton(context.getText(textId), listener);
	}

	public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.neutralText = text;
		this.neutralListener = listener;
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
		this.keyListener = listener;
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public CustomDialog create() {
		final CustomDialog dialog = new CustomDialog(context);
		// Parts left null are not set, so the dialog keeps AlertDialog's default for them.
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		// A list takes the place of any view given with setView; that view is used only when there
		// are no items.
		if (items != null) {
			final ListView list = new ListView(context);
			// Multi-choice wins over single-choice, e.g. items plus a checkedItems array with no
			// listener still give a multi-choice list.
			final boolean multiChoice = multiChoiceListener != null || checkedItems != null;
			list.setAdapter(new ArrayAdapter<CharSequence>(context, multiChoice
					? android.R.layout.simple_list_item_multiple_choice : singleChoice
					? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
			if (multiChoice) {
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// Stops at the shorter array: with 3 items and a checkedItems of length 5, only
				// positions 0 to 2 are set; a null array checks nothing.
				for (int i = 0; checkedItems != null && i < checkedItems.length && i < items.length; i++) {
					list.setItemChecked(i, checkedItems[i]);
				}
			} else if (singleChoice) {
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (checkedItem >= 0) {
					list.setItemChecked(checkedItem, true);
				}
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// In multi-choice mode the ListView has already toggled the item before this
					// runs, so isItemChecked gives the new state that is copied and passed on; the
					// dialog stays open.
					if (multiChoice) {
						if (checkedItems != null && position < checkedItems.length) {
							checkedItems[position] = list.isItemChecked(position);
						}
						if (multiChoiceListener != null) {
							multiChoiceListener.onClick(dialog, position, list.isItemChecked(position));
						}
						return;
					}
					if (itemListener != null) {
						itemListener.onClick(dialog, position);
					}
					// A plain list closes on a pick; a single-choice list stays open like AlertDialog's.
					if (!singleChoice) {
						dialog.dismiss();
					}
				}
			});
			dialog.setView(list);
		} else if (view != null) {
			dialog.setView(view);
		}
		// A button is added only when its text was set; its listener may be null, and AlertDialog
		// still closes the dialog on the press.
		if (positiveText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		}
		if (negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		}
		if (neutralText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
		}
		dialog.setCancelable(cancelable);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		return dialog;
	}

	public CustomDialog show() {
		CustomDialog dialog = create();
		dialog.show();
		return dialog;
	}
}
