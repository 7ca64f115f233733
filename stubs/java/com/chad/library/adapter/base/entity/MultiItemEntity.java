// Stands for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library, 2.x API): an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
