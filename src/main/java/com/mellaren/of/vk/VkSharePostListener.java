package com.mellaren.of.vk;

/**
 * The outcome of a VK wall post: the new post's id, or the error text.
 */
public interface VkSharePostListener {
    void onSuccess(int postId);

    void fail(String error);
}
