package qnext.external.services.common.data.resource;

import com.qnext.service.resource.ResourceException;

import java.util.Map;

import qnext.external.services.develop.diagnostics.DebugLog;

/**
 * This is the base for keyed properties that are read from and written into property maps.
 * Equality depends only on the concrete class and the key.
 */
public abstract class Property
{
	/** */
	private final String key;

	/**
	 * Create property by unique key.
	 * 
	 * @param key
	 */
	protected Property(String key)
	{
		if (null == key)
		{
			throw new NullPointerException("key");
		}
		this.key = key;
	}

	/**
	 * Overriding equals and hashCode because this class is like constant, that belong to Map as a key.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// getClass is used instead of instanceof, so different subclasses that share a key are
		// never equal.
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}

		Property prop = (Property) obj;
		if (!key.equals(prop.key))
		{
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode()
	{
		return key.hashCode();
	}

	/**
	 * String description.
	 */
	@Override
	public String toString()
	{
		return '\'' + key + '\'';
	}

	/**
	 * Validate, that value is to satisfy onto restrictions of the property.
	 * 
	 * @param value
	 * @throws ResourceException
	 */
	public final void validate(Object value) throws ResourceException
	{
		// Null is rejected before checkValue, because checkValue implementations may cast it
		// without checking.
		if (null == value)
		{
			throw new PropertyException("Null value of prop " + this);
		}
		try
		{
			checkValue(value);
		}
		catch (ClassCastException cce)
		{
			throw new PropertyException("Invalid value type " + value + ' ' + value.getClass() + " of prop " + this, cce);
		}
	}

	/**
	 * Get property value of the TreeNode corresponding to the property.
	 * 
	 * @param props
	 * @return Object
	 * @throws ResourceException
	 * @throws NullPointerException
	 */
	public Object getValue(Map props) throws ResourceException, NullPointerException
	{
		// A missing key or a null value yields null without any check.
		Object value = props.get(key);
		if (null != value)
		{
			// Text values are parsed first and then checked, while other values are checked as
			// they are.
			if (value instanceof String)
			{
				Object result = parse(((String) value));
				checkValue(result);
				return result;
			}
			else
			{
				try
				{
					checkValue(value);
					return value;
				}
				catch (ClassCastException cce)
				{
					throw new PropertyException("Invalid value type " + value + ' ' + value.getClass() + " of prop " + this, cce);
				}
			}
		}
		return null;
	}

	/**
	 * Put the value into the Map of TreeNodes.
	 * 
	 * @param props
	 * @param value
	 * @throws NullPointerException
	 * @throws ResourceException
	 */
	public final void putValue(Map props, Object value) throws ResourceException, NullPointerException
	{
		// Only non-null, checked values are stored. Replacing an existing entry is logged but not
		// refused.
		if (null == value)
		{
			throw new NullPointerException("value of " + this);
		}
		checkValue(value);
		Object result = props.put(key, value);
		if (null != result)
		{
			DebugLog.log("Replaced value " + this + ' ' + result + "->" + value, DebugLog.Level.WARN, false);
		}
	}

	/**
	 * If the check fails, the failure is logged and nothing is stored. A null value or null map
	 * still throws NullPointerException.
	 */
	public final void putValueQuietly(Map properties, Object value)
	{
		try
		{
			putValue(properties, value);
		}
		catch (ResourceException e)
		{
			DebugLog.log(e.toString(), DebugLog.Level.WARN, false);
		}
	}

	/**
	 * Check, that value is to satisfy onto restrictions of the property.
	 * 
	 * @param value
	 * @throws ResourceException
	 */
	protected abstract void checkValue(Object value) throws ResourceException;

	/**
	 * Parseing the property from String.
	 * 
	 * @param string
	 * @return Object
	 * @throws ResourceException
	 */
	protected abstract Object parse(String string) throws ResourceException;
}
