package com.belsavik.mobilebenefits.callback;

import com.belsavik.mobilebenefits.fragment.ScreenBaseFragment;
import com.belsavik.mobilebenefits.manager.FileSlotPostManager;
import com.belsavik.mobilebenefits.request.ActivityRequestCallback;
import com.belsavik.mobilebenefits.request.ServiceResult;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.Screen;
import com.belsavik.mobilebenefits.webservice.datacontract.helper.ResourceHelper;

/**
 * The outcome of a form posted by a screen fragment. On success the fragment uploads the files of
 * its form, one at a time, then completes; a failure redraws the form and explains.
 */
public class FragmentCallback<T, A extends ScreenBaseFragment> extends ActivityRequestCallback<T, A>
{
    public FragmentCallback(A fragment)
    {
        super(fragment);
    }

    @Override
    public void handleGetDataIsSuccessful(ServiceResult<T> response, A fragment)
    {
        Screen screen = fragment.getScreen();
        FileSlotPostManager fileSlotPostManager = FileSlotPostManager.create(ResourceHelper.getUploadReceiptsListLocalReceiptFileSlots(screen));
        String unsuccessfulMessage = fragment.getOwningActivity().getPostLinkedResourceUnsuccessfulMessage(screen.content);

        fragment.postNextLinkedResourceIfNecessaryOtherwiseComplete(fileSlotPostManager, unsuccessfulMessage, response.result);
    }

    @Override
    public void handleGetDataIsUnsuccessful(ServiceResult<T> response, A fragment)
    {
        fragment.getOwningActivity().handlePostFragmentFormUnsuccessful(fragment.getScreen());
        fragment.getOwningActivity().handleObjectFromUnsuccessfulRequest(response);
    }
}
