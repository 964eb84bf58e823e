package com.mellaren.of.share;

import android.app.Activity;

import com.mellaren.of.vk.VkShareUtil;

/**
 * Shares to VK through VkShareUtil, which logs in first when needed and shows the VK share dialog.
 */
public class VKShare extends BaseShare {
    VKShare() {
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        VkShareUtil.init(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        VkShareUtil.destroy();
    }

    @Override
    protected void shareInner(ShareContent content) {
        VkShareUtil.shareVK(content);
    }

    @Override
    protected void handlerNotSupport(ShareContent content) {
        notifyShareResult(content, ShareManager.SHARE_FAILED);
    }

    @Override
    protected int getDefaultType() {
        return ShareManager.SHARE_VK;
    }

    @Override
    protected boolean isSupport() {
        return true;
    }
}
