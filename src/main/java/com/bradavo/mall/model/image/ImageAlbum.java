/*
 * Groups an album name, a count and its ImageItem list into one Serializable object.
 */
package com.bradavo.mall.model.image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @描述 图片目录实体类
 */
public class ImageAlbum implements Serializable {

    public String albumName;

    public int count;

    public ArrayList<ImageItem> imageList;


}
