/*
 * Shows one About page selected by the integer "index" extra that AboutUsActivity sends, setting
 * its title and rendering its string resource as HTML-styled text; the back icon closes it.
 */
package com.jalribex.teethcare.settingpage;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;

public class AboutUsDetailActivity extends BaseActivity {

	TextView tv_title,tv_content;
	ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_detail);
		
		tv_title = (TextView) findViewById(R.id.aboutUsDetail_title);
		tv_content = (TextView) findViewById(R.id.aboutUsDetail_content);
		// The back icon shares its id with the About list screen's icon; if this layout lacked it,
		// findViewById would return null and the next line would throw.
		iv_back = (ImageView) findViewById(R.id.aboutUs_iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUsDetailActivity.this.finish();
			}
		});
		
		//处理具体显示的内容
		int index = getIntent().getIntExtra("index", 1);
		
		// Each case sets its row's title and its HTML body string. An index outside 1 to 5 leaves
		// both views as laid out.
		switch (index) {
		case 1:
			tv_title.setText(R.string.about1_title);
			// Html.fromHtml parses tags in the resource, so these strings are written as markup
			// rather than plain text.
			Spanned span = Html.fromHtml(getResources().getString(R.string.about1_content));
			tv_content.setText(span);
			break;
		case 2:
			// Pages 2 to 5 take titles from shared label strings, while page 1 has its own title
			// resource.
			tv_title.setText(R.string.label_how_to_use);
			tv_content.setText(Html.fromHtml(getResources().getString(R.string.about2_content)));
			break;
		case 3:
			tv_title.setText(R.string.label_brush_head_care);
			tv_content.setText(Html.fromHtml(getResources().getString(R.string.about3_content)));
			break;
		case 4:
			tv_title.setText(R.string.label_privacy);
			tv_content.setText(Html.fromHtml(getResources().getString(R.string.about4_content)));
			break;
		case 5:
			tv_title.setText(R.string.label_help);
			tv_content.setText(Html.fromHtml(getResources().getString(R.string.about5_content)));
			break;

		default:
			break;
		}
		
	}
	
	
}
