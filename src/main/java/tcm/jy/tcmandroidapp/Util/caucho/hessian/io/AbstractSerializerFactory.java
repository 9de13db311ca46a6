package tcm.jy.tcmandroidapp.Util.caucho.hessian.io;

import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.Serializer;

/**
 * Abstract factory for looking up custom serializer
 */
public abstract class AbstractSerializerFactory
{
  /**
   * Returns a serializer based on a java.lang.Class or null if there's
   * no custom serializer
   */
  public abstract Serializer getSerializer(Class cl)
    throws HessianProtocolException;

  /**
   * Returns a deserializer based on a java.lang.Class or null if there's
   * no custom deserializer
   */
  public abstract Deserializer getDeserializer(Class cl)
    throws HessianProtocolException;
}
