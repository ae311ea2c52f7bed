package com.zoho.livechat.android.comm;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.api.ConversationApiService;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.models.SalesIQFormMessage;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.SalesIQCache;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import retrofit2.Response;

/**
 * Sends the visitor's answer to an in-chat form question (name, email, phone, department, a
 * campaign choice, or a skip with meta type "skip") to the chat service; the local message
 * messageId (none when empty) then shows as sent or failed. Once sent, the listener is told whether the form
 * asks a next question or is complete.
 * <p>
 * Written in Java so that Kotlin callers may use both setFormMessageAPIListener(x) and the
 * formMessageAPIListener property.
 */
public class SendFormMessageAPI extends Thread {
    private final SalesIQChat chat;
    private final String avuid;
    private final String text;
    private final String messageId;
    private Hashtable<String, Object> meta;
    private FormMessageAPIListener formMessageAPIListener;

    public SendFormMessageAPI(SalesIQChat chat, String avuid, String text, String messageId) {
        this.chat = chat;
        this.avuid = avuid;
        this.text = text;
        this.messageId = messageId;
    }

    public Hashtable<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(Hashtable<String, Object> meta) {
        this.meta = meta;
    }

    public FormMessageAPIListener getFormMessageAPIListener() {
        return formMessageAPIListener;
    }

    public void setFormMessageAPIListener(FormMessageAPIListener formMessageAPIListener) {
        this.formMessageAPIListener = formMessageAPIListener;
    }

    @Override
    public void run() {
        boolean sent = false;
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("chat_id", chat == null ? null : (chat.getRchatid() != null ? chat.getRchatid() : chat.getChid()));
            body.put("acknowledgement_key", chat == null ? null : chat.getConvID());
            body.put("message_id", messageId);
            body.put("text", text);
            body.put("meta", meta);
            body.put("avuid", avuid);
            Response<SalesIQRestResponse<JsonObject>> response = DataModule.getRetrofitInstance().create(ConversationApiService.class)
                .sendFormAnswer(LiveChatUtil.getAppID(), LiveChatUtil.getAnnonID(), body).execute();
            sent = response.isSuccessful() && response.body() != null && response.body().getError() == null;
            if (!sent) LiveChatUtil.log("form answer not sent: HTTP " + response.code());
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        if (chat != null && chat.getChid() != null && messageId != null && !messageId.isEmpty()) {
            new MessagesRepository().updateMessageStatus(chat.getChid(), messageId, sent ? Message.Status.Sent : Message.Status.Failure);
        }
        if (sent && chat != null && chat.getChid() != null) askNextOrComplete(chat.getChid());
    }

    /** The form asks its next question, unless it has none or only the department is left and the chat has one. */
    private void askNextOrComplete(String chatId) {
        LiveChatUtil.setFormQuestionAnswered(text);
        SalesIQFormMessage next = SalesIQCache.getCurrentSalesIQFormMessage();
        boolean complete = next == null || (LiveChatUtil.hasOnlyDepartmentsSuggestions(next)
            && ((chat.getDeptid() != null && !chat.getDeptid().isEmpty()) || LiveChatUtil.hasOnlySingleDepartment(chat.getConvID(), next)));
        FormMessageAPIListener listener = formMessageAPIListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (complete) listener.onFormComplete(chatId);
            else listener.onNextFormMessage(chatId);
        });
    }
}
