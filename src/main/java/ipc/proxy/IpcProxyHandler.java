package ipc.proxy;

import android.content.Context;
import android.os.IBinder;

import androidx.appcompat.widget.l_2;

import app.annotation.ParameterTagA;
import app.annotation.ParameterTagB;
import app.annotation.ParameterTagC;
import app.parcel.ItemSnapshot;
import app.parcel.RecordSnapshot;
import app.remote.CallCounter;
import app.remote.CallbackRegistry;

import methodmeta.CallbackMarker;
import methodmeta.OneWay;

import meta.annotations.InheritedMarker;

import bindercache.BinderCache;

import payload.ArrayPayload;
import payload.DataPayload;

import binder.BinderProxy;
import binder.RemoteBinder;

import holder.BinderHolder;

import errors.ServiceException;

import tracing.CallTracer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns each proxied method call into a request for the remote binder, with the service name as
 * the title.
 */
public final class IpcProxyHandler extends RemoteInvocationHandler
{
	public final int binderHash;

	public final String name;
	
	public final RemoteBinder remoteBinder;
	
	public IpcProxyHandler(IBinder binder, String name, int binderHash)
	{
		this.name = name;
		this.binderHash = binderHash;
		// RemoteBinder wrappers are cached per IBinder in BinderCache.proxies and reused by later
		// handlers.
		ConcurrentHashMap<IBinder, RemoteBinder> m = BinderCache.proxies;
		RemoteBinder r = m.get(binder);
		if (r == null)
		{
			r = new BinderProxy(binder);
			m.putIfAbsent(binder, r);
		}
		this.remoteBinder = r;
	}
	
	@Override
	public final RecordSnapshot sendRequest(Method method, Object[] args) throws ServiceException
	{
		DataPayload[] requests;
		if (args != null)
		{
			requests = new DataPayload[args.length];
			Class []cls;
			if (method != null)
			{
				cls = method.getParameterTypes();
			}
			else
			{
				cls = new Class[args.length];
			}
			Annotation[][] ann;
			if (method != null)
			{
				ann = method.getParameterAnnotations();
			}
			else
			{
				ann = new Annotation[args.length][0];
			}
			Annotation[] annFunc;
			if (method != null)
			{
				annFunc = method.getAnnotations();
			}
			else
			{
				annFunc = new Annotation[0];
			}
			for (int i = 0; i < args.length; ++i)
			{
				// Interface arguments whose type carries InheritedMarker are not serialized. The
				// payload carries the class name, the shared BinderHolder and a key, and the
				// argument itself is registered under that key.
				if (cls[i] != null && cls[i].isInterface() && cls[i].getAnnotation(InheritedMarker.class) != null)
				{
					Object arg = args[i];
					// Millis 5000 and counter 42 give 5000.42. The payload key also appends ";"
					// and the argument's hashCode, but the registry key does not.
					String key = System.currentTimeMillis() + "." + CallCounter.counter.incrementAndGet();
					if (arg != null)
					{
						DataPayload data = new DataPayload();
						data.label = cls[i].getName();
						// Double-checked locking creates one BinderHolder lazily.
						if (BinderHolder.instance == null)
						{
							synchronized (BinderHolder.class)
							{
								if (BinderHolder.instance == null)
								{
									BinderHolder.instance = new BinderHolder();
								}
							}
						}
						data.binder = BinderHolder.instance;
						data.key = key + ";" + arg.hashCode();
						requests[i] = data;
					}
					else
					{
						// A null callback still fills its slot, so the payloads stay aligned with
						// the parameters.
						requests[i] = new DataPayload();
					}
					if (ann[i] != null && arg != null)
					{
						CallbackRegistry.getInstance().callbacks.putIfAbsent(key, new CallbackRegistry.Entry(l_2.k(ann[i], ParameterTagA.class), arg, l_2.k(annFunc, CallbackMarker.class)));
					}
				}
				else if (args[i] instanceof Context)
				{
					// Context arguments are sent as the Context class name only, never their
					// contents.
					DataPayload data = new DataPayload();
					data.label = Context.class.getName();
					requests[i] = data;
				}
				else
				{
					boolean var =  l_2.k(ann[i], ParameterTagC.class);
					boolean out =  l_2.k(ann[i], ParameterTagB.class);
					// Type is 2 when ParameterTagB is present and 1 for ParameterTagC alone.
					// Untagged arguments keep the default type.
					if (var || out)
					{
						if (out)
						{
							DataPayload aranger = new DataPayload();
							aranger.type = 2;
							aranger.setData(args[i]);
							requests[i] = aranger;
						}
						else
						{
							DataPayload aranger = new DataPayload();
							aranger.type = 1;
							aranger.setData(args[i]);
							requests[i] = aranger;
						}
					}
					else
					{
						DataPayload aranger = new DataPayload();
						aranger.setData(args[i]);
						requests[i] = aranger;
					}
				}
			}
		}
		else
		{
			requests = new DataPayload[0];
		}
		ArrayPayload style = new ArrayPayload();
		style.label = method.getName();
		Class<?>[] argsClas = method.getParameterTypes();
		String[] classNames;
		if (argsClas != null)
		{
			int len = argsClas.length;
			classNames = new String[len];
			for (int i = 0; i < len; i++)
			{
				Class<?> cls = argsClas[i];
				classNames[i] = (cls == null ? null : cls.getName());
			}
		}
		else
		{
			classNames = new String[0];
		}
		style.items = classNames;
		style.note = method.getReturnType().getName();
		ItemSnapshot request = new ItemSnapshot();
		request.entries = requests;
		request.style = style;
		request.title = name;
		// flagged is true only for OneWay methods that return void.
		request.flagged = method.getAnnotation(OneWay.class) != null && "void".equals(method.getReturnType().getName());
		RecordSnapshot ret = null;
		ServiceException exception = null;
		//report call
		CallTracer.Record record = new CallTracer.Record(3);
		long startTime = System.currentTimeMillis();
		long remoteTime = 0L;
		try
		{
			ret = this.remoteBinder.transact(request);
			record.dataSize = request.stamp;
			record.code = ret.count;
			remoteTime = ret.timestamp;
			if (ret.hasCount())
			{
				// A reply with hasCount set becomes a ServiceException carrying its count and
				// label. It is thrown only after the call has been recorded.
				exception = new ServiceException(ret.count, ret.label);
			}	
		}
		catch (ServiceException e)
		{
			exception = e;
		}
		if (exception != null)
		{
			record.code = exception.code;
		}
		// costTime leaves out the time the remote side reported; 50 ms total with 30 ms remote
		// gives 20. If transact throws, remoteTime stays 0.
		record.costTime = System.currentTimeMillis() - startTime - remoteTime;
		record.commit();
		//end report call
		if (exception == null)
		{
			return ret;
		}
		else
		{
			throw exception;
		}
	}

	@Override
	public final boolean equals(Object other) 
	{
		if(this == other) 
		{
			return true;
		}
		if (other == null)
		{
			return false;
		}
		// Equality rests only on binderHash, which keeps it consistent with hashCode.
		if (this.binderHash != other.hashCode())
		{
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() 
	{
		return binderHash;
	}
}
