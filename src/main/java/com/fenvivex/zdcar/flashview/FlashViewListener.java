/*
 * Tap callback of FlashView; it receives the tapped page's zero-based index.
 */
package com.fenvivex.zdcar.flashview;

/**
 * FlashView 的页面点击回调, position 是被点的页面序号.
 */
public interface FlashViewListener {
	void onClick(int position);
}
