package tcm.jy.library;

/**
 * 裁剪参数, CropHandler 使用
 */
public class CropParams {
}
