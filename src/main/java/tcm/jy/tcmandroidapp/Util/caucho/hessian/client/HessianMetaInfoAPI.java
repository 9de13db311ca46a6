package tcm.jy.tcmandroidapp.Util.caucho.hessian.client;

/**
 * Interface for hessian metadata of a proxy.
 */

public interface HessianMetaInfoAPI
{
  /**
   * Returns the value of a metadata attribute of a hessian proxy.
   *
   * @param key the name of the attribute.
   *
   * @return the value of the metadata attribute.
   */
  public Object _hessian_getAttribute(String key);
}
