/*
 * A feed page as parsed from a response: the list of video entries it holds.
 */
package com.melsania.kuaishipin.bean;

import java.util.List;

public class VideoListBean {
    public List<VideoBean> videos;
}
