package ipc.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.l_2;

import app.annotation.ParameterTagB;
import app.annotation.ParameterTagC;
import app.parcel.RecordSnapshot;

import com.taobao.aranger.intf.IDataFlow;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import payload.DataPayload;

import errors.ServiceException;

import logging.Logger;

public abstract class RemoteInvocationHandler implements InvocationHandler
{
	public static final String TAG = RemoteInvocationHandler.class.getName();
	
	public RemoteInvocationHandler()
	{
		
	}
	
	public abstract RecordSnapshot sendRequest(Method method, Object[] args) throws ServiceException;

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws ServiceException
	{
		// Methods declared on Object run locally on this handler. Failures become ServiceException
		// code 18.
		if (method.getDeclaringClass() == Object.class)
		{
			try
			{
				return method.invoke(this, args);
			}
			catch (Exception e)
			{
				throw new ServiceException(18, e);
			}
		}
		RecordSnapshot ret = sendRequest(method, args);
		//process out params
		DataPayload[] ps = ret.tags;
		// Reply tags hold values only for ParameterTagB or ParameterTagC parameters, in parameter
		// order, so index advances only on those.
		if (ps != null && ps.length != 0)
		{
			Class<?>[] cls = method.getParameterTypes();
			Annotation[][] ann = method.getParameterAnnotations();
			try 
			{
				for (int i = 0, index = 0; i < args.length; ++i) 
				{
					boolean var =  l_2.k(ann[i], ParameterTagC.class);
					boolean out =  l_2.k(ann[i], ParameterTagB.class);
					if (var || out)
					{
						Object newValue = ps[index++].data;
						Object del = args[i];
						// A null argument is replaced only in args; the caller's own reference is
						// not updated.
						if (del == null)
						{
							args[i] = newValue;
						}
						else
						{
							if (cls[i].isArray()) 
							{
								l_2.C(cls[i].getName(), del, newValue);
							} 
							else if (List.class.isAssignableFrom(cls[i])) 
							{
								List des = (List)del;
								List src = (List)newValue;
								// des is refilled with the elements of src. A null src leaves the
								// list empty.
								des.clear();
								if (src != null)
								{
									des.addAll(src);
								}
							} else if (Map.class.isAssignableFrom(cls[i])) {
								Map src = (Map)newValue;
								Map des = (Map)del;
								// A null src leaves the map empty.
								des.clear();
								if (src != null) 
								{
									Iterator<Map.Entry> iterator = (Iterator<Map.Entry>) src.entrySet().iterator();
									while (iterator.hasNext()) 
									{
										Map.Entry entry = iterator.next();
										des.put(entry.getKey(), entry.getValue());
									}
								}
							}
							else if (IDataFlow.class.isAssignableFrom(cls[i]))
							{
								((IDataFlow)del).readFromObject(newValue);
							}
							else if (Parcelable.class.isAssignableFrom(cls[i]))
							{
								// The value is copied by writing newValue to a Parcel and reading
								// it back through readFromParcel. That method must be declared in
								// this exact class.
								Method m = cls[i].getDeclaredMethod("readFromParcel", Parcel.class);
								m.setAccessible(true);
								Parcel p = Parcel.obtain();
								((Parcelable)newValue).writeToParcel(p, 0);
								p.setDataPosition(0);
								m.invoke(args[i], p);
								p.recycle();
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
				Logger.error(TAG, "[processReply]", e);
				// Any failure while copying values back surfaces as code 26.
				throw new ServiceException(26, e);
			}
		}
		return ret.payload;
	}
}
