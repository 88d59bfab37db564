package com.valmeza.livingdetection.avc;

/**
 * 接意识外层使用的Provider接口
 */
public interface IProvider<T> {

    /**
     * 是否还有下一个元素
     * @return true: 还有; false: 没有
     */
    boolean hasNext();

    /**
     * 返回下一个元素
     * @return 元素
     */
    T next();

    /**
     * 返回所有元素的数量
     * @return 元素数量
     */
    int size();

}
