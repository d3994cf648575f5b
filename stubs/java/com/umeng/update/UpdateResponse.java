// Stand-in for the Umeng update SDK's UpdateResponse: the details of an update (there never is one).
package com.umeng.update;

public class UpdateResponse {
}
