package com.albeto.android.hanatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;


import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * R.java of the first commit is compiled as it is: every number in it that the packaged
 * resources hold must name the resource R.java names.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void packagedResourcesKeepTheIdsOfRJava() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				int id = field.getInt(null);
				String name;
				try {
					name = resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id).replace('.', '_');
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(type.getSimpleName() + "/" + field.getName(), name);
				found++;
			}
		}
		assertTrue(found > 500);
	}
}
