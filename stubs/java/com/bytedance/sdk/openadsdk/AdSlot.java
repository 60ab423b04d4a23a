/* Stand-in for the Pangle ad SDK (not available here): what an ad request asks for. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String codeId;
    int adCount = 1;
    /** 模板广告的宽高（dp）；宽为 0 时铺满容器，高为 0 时按宽的 16:9 */
    float expressWidth;
    float expressHeight;
    int rewardAmount;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** 占位广告没有落地页，深度链接无从谈起 */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /** 占位开屏总是铺满它的容器 */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        /** 1 竖屏 2 横屏；占位视频总是全屏 */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
