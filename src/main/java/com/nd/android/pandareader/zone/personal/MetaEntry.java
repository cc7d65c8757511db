/*
 * Adds only Serializable and a fixed serialVersionUID to UserGradeEntryItem, so a row can go into
 * an Intent or Bundle.
 */
package com.nd.android.pandareader.zone.personal;

import java.io.Serializable;

/**
 * A list row handed on, under MetaDetail.Parameter.META_ENTRY, to the detail page it opens.
 */
public class MetaEntry extends UserGradeEntryItem implements Serializable
{
	private static final long serialVersionUID = 1L;
}
