package com.valmeza.livingdetection.avc;

/**
 * Adds lifecycle steps around iteration: prepare before reading, finishItem per item, finish at
 * the end.
 */
public interface IProviderExpand<T> extends IProvider<T> {

    /**
     * 准备数据
     */
    void prepare();

    /**
     * finish by item, which means the item can be deleted from memory
     */
    void finishItem(T t);

    /**
     * finish context
     */
    void finish();

}
