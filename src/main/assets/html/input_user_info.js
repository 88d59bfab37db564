// Shared script of the user-info pages: reads the config and token from the InputUserInfo bridge,
// starts the ID-card scan, shows its text, picture and errors, and goes on to the face check.
function byId(id) {
    return document.getElementById(id);
}

function scan(type) {
    byId('error').textContent = '';
    InputUserInfo.toOCR(type);
}

function faceCheck() {
    if (!byId('name').value || !byId('idNumber').value) {
        InputUserInfo.showToast('请填写姓名和身份证号');
        return;
    }
    InputUserInfo.RPVAuthn();
}

function leave() {
    InputUserInfo.logout();
}

// The scan's answer arrives while the page stays open, so the page asks for it every second.
function poll() {
    var text = InputUserInfo.getOCRResult();
    if (text && text !== byId('result').textContent) {
        byId('result').textContent = text;
        byId('picture').src = InputUserInfo.getOCRImg();
        byId('picture').style.display = 'block';
    }
    if (InputUserInfo.getIsError()) {
        byId('error').textContent = '识别失败，请重新识别';
        InputUserInfo.showError();
    }
}

window.onload = function () {
    var config = JSON.parse(InputUserInfo.getConfig());
    byId('token').textContent = InputUserInfo.getCurrentToken() ? '已获取' : '缺少 token';
    if (!config.withOCR) {
        byId('scan').style.display = 'none';
    }
    poll();
    setInterval(poll, 1000);
};
