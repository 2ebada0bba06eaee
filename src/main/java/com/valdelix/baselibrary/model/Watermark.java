package com.valdelix.baselibrary.model;

/**
 * 照片水印
 */
public class Watermark {
}
