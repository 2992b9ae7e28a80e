/*
 * Module that keeps a caller-supplied ApiBuilder2 and hands back that same instance from
 * providesApi.
 */
package com.elrorix.android.di;

import net.elrorix.android.data.ApiBuilder2;

public class ApiModule {

  private ApiBuilder2 mApiBuilder;

  public ApiModule(ApiBuilder2 apiBuilder) {
    mApiBuilder = apiBuilder;
  }

  ApiBuilder2 providesApi() {
    return mApiBuilder;
  }


}
