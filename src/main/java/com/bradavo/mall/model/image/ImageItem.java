/*
 * Describes one image by id, thumbnail path and full path, with a selection flag that starts
 * false.
 */
package com.bradavo.mall.model.image;

import java.io.Serializable;

/**
 * @描述  图片实体类
 */
public class ImageItem implements Serializable {

    public String imageId;

    public String thumbnailPath;

    public String imagePath;

    public boolean isSelect = false;
}
