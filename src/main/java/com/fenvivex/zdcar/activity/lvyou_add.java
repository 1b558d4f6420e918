/*
 * Reuses xiche_add's layout and order submission to book a travel route. This showInfo shows only
 * the TIT title, hides the shop block and returns the lvyou_id field that gets appended to the
 * order.
 */
package com.fenvivex.zdcar.activity;

import android.content.Intent;
import android.view.View;

// 预约旅游线路：与 xiche_add 共用布局和提交，只换显示和 lvyou_id
public class lvyou_add extends xiche_add {

	@Override
	protected String showInfo(Intent mintent) {
		tv_fuwu.setText((String) mintent.getSerializableExtra("TIT"));
		layout_shop.setVisibility(View.GONE);
		return "&lvyou_id=" + mintent.getSerializableExtra("ID");
	}
}
