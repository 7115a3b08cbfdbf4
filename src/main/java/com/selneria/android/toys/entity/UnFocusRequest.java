package com.selneria.android.toys.entity;

/**
 * 取消关注（userId，type unattention）：与关注用同一个请求
 */
public class UnFocusRequest extends VideoFavoriteRequest {
}
