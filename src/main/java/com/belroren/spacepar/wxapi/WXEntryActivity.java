/*
 * Entry activity for WeChat callbacks; all intent handling is inherited from Frontia's Weixin
 * share activity.
 */
package com.belroren.spacepar.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity
{

    @Override
    protected boolean handleIntent()
    {
        return super.handleIntent();
    }
	

}
