// Replacement of the Matisse picker (not served): the engine that would draw its thumbnails.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
