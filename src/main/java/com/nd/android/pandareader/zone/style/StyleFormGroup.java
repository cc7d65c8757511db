/*
 * Holds the FormEntity objects that share one groupIndex, as built by
 * StyleHelper.groupByFormIndex, along with the data's focusFormName. Two groups are equal when
 * they are the same instance, or when the other is a StyleFormGroup whose toString result is
 * equal.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.netprotocol.FormEntity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 包含至少一个FormEntity的分组
 *
 */
public final class StyleFormGroup {
	/**
	 * A null argument is never equal; the first test matches the same instance.
	 */
	@Override
	public final boolean equals(Object o) {
		return (o != null && o == this) || (o instanceof StyleFormGroup && this.toString().equals(o.toString()));
	}

	/**焦点formName，同一StyleFormGroup中的焦点formName相同*/
	public String focusFormName;
	/**分组标签*/
	public int groupIndex;
	/**包含的FormEntity集合，有且至少有一个元素*/
	public ArrayList entities = new ArrayList();

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("groupIndex: ").append(groupIndex); //$NON-NLS-1$
		builder.append(", focusFormName: ").append(focusFormName); //$NON-NLS-1$
		builder.append("\n"); //$NON-NLS-1$
		
		if (entities != null && !entities.isEmpty()) {
			Iterator iterator = entities.iterator();
			while (iterator.hasNext()) {
				FormEntity entity = (FormEntity) iterator.next();
				if (entity != null) {
					builder.append(entity.toString()).append("\n------------"); //$NON-NLS-1$
				}
			}
		}
		
		return super.toString();
	}
}
