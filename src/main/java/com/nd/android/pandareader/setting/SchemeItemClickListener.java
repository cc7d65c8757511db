/*
 * Applies the scheme chosen in the grid and refreshes the previews. The last cell loads the scheme
 * named by ReaderUtils.getThemeLabel. If no such scheme exists, it builds one from the current
 * mode's stored colours, points and factors and saves it on a background thread. Any other cell
 * applies the matching entry of the day or night scheme array.
 */
package com.nd.android.pandareader.setting;

import android.graphics.PointF;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.util.ReaderUtils;

final class SchemeItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ThemeSettingPanel owner;

  SchemeItemClickListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {

	  // Last-cell test: with 3 schemes, position 2 matches; with exactly 1 scheme, position 1
	  // matches instead.
	  if (((this.owner.schemeCount == 1) && (position == this.owner.schemeCount)) || ((this.owner.schemeCount > 1) && (position == this.owner.schemeCount - 1))) {
      ReaderScheme sttings = ReaderSchemeLoader.loadSchemeByName(ReaderUtils.getThemeLabel());
      if (sttings != null) {
    	ReaderScheme.applyScheme(sttings);
      }
      else {
    	  String themeLabel = ReaderUtils.getThemeLabel();


    	  	int[] colors = null;
    	  	PointF[] points = null;
    	  	float[] ems = null;

    	  	if (AppSettings.getInstance().isDayMode() == false) {
    	  		colors = AppSettings.getNightColors();
    	  		points = AppSettings.getNightPoints();
    	  		ems = AppSettings.getNightFactors();
    	  	} else {
    	  		colors = AppSettings.getDayColors();
    	  		points = AppSettings.getDayPoints();
    	  		ems = AppSettings.getDayFactors();
    	  	}

    	  	// Only colors[0] and colors[1] are read, so each stored colour array needs at least
    	  	// two entries.
    	  	ReaderScheme.saveToSettings(
    	  			themeLabel,
    	  			colors[0],
    	  	        2,
    	  	        null,
    	  	        colors[1],
    	  	        points,
    	  	        ems
    	  			);

		new Thread(new PathClearTask(owner, themeLabel)).start();

      }

    }
    else {
      ReaderScheme[] schemes;
      if (this.owner.dayMode) {
    	  schemes = this.owner.daySchemes;
      }else {
         schemes = this.owner.nightSchemes;
      }

      // The bounds check keeps a position outside the current mode's array from being applied.
      if ((schemes != null) && (schemes.length > 0) && (position < schemes.length) && (position >= 0)) {
	    	ReaderScheme.applyScheme(schemes[position]);
      }

    }

    // The UI refresh below runs on every click, including when no scheme was applied.
    this.owner.adapter.notifyDataSetChanged();
    this.owner.schemeGrid.setSelection(position);
    this.owner.updateFontColorPreview();
    this.owner.updateDemoPanel();
    this.owner.dayModeValue.setText(ReaderUtils.normalizeThemeName(AppSettings.getInstance().getDaySchemeName()));
    this.owner.nightModeValue.setText(ReaderUtils.normalizeThemeName(AppSettings.getInstance().getNightSchemeName()));
  }
}
